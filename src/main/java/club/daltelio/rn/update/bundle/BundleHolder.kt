/*
 * Holds one ConfigItem in a read-only property, though the item's own fields stay mutable.
 */
package club.daltelio.rn.update.bundle

import club.daltelio.rn.update.model.ConfigItem

class BundleHolder(val bundle: ConfigItem)
