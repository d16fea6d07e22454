/*
 * Holds the channel values pt and snd and a private key name.
 */
package club.daltelio.baselibrary.statistic.channel

class ChannelNames {
    companion object {
        private const val valKey = "val"
        val ptValue = "pt"
        val sndValue = "snd"
    }
}
