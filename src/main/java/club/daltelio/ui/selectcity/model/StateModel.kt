/*
 * Holds one StateResponse given through setData and derives views of it: sorted state and city
 * name lists, an index string of leading letters, the position of a letter in a list, and
 * substring search results. It also builds Gson JsonObjects describing a state, and optionally a
 * city, found by name, id or city. The list helpers take whatever sorted list the caller passes,
 * usually one returned by the getters here.
 */
package club.daltelio.ui.selectcity.model

import com.google.gson.JsonObject

class StateModel {

    /**
     * Null until setData runs, so the list getters return empty lists before then.
     */
    private var stateResponse: StateResponse? = null

    fun setData(stateResponse: StateResponse) {
        this.stateResponse = stateResponse
    }

    fun getStateList(): List<String> {
        // Sorting uses natural String order, which is case-sensitive, so uppercase names come
        // before lowercase ones.
        var list = ArrayList<String>()
        stateResponse?.list?.forEach {
            list.add(it.state.name)
        }
        list.sort()
        return list
    }

    fun getStateId(position: Int): Int {
        // position indexes stateResponse.list in response order, not the sorted order that
        // getStateList returns.
        return stateResponse?.list?.get(position)?.state?.id!!
    }

    fun getAllCityList(): List<String> {
        var list = ArrayList<String>()
        // Cities from every state are concatenated, so a city name found in two states appears
        // twice.
        stateResponse?.list?.forEach {
            list.addAll(it.cities)
        }
        list.sort()
        return list
    }

    fun getCityListWithState(stateId: Int): List<String> {
        var list = ArrayList<String>()
        stateResponse?.list?.forEach {
            // An id that matches no state gives an empty list.
            if (stateId == it.state.id) {
                list.addAll(it.cities)
            }
        }
        list.sort()
        return list
    }

    // "#" followed by each new leading letter of the sorted list, one per line
    fun getIndexerList(sortList: List<String>): String {
        val indexer = StringBuilder()
        indexer.append("#")
        sortList.forEach {
            // Each name is compared only with the last appended char, so on a sorted list each
            // leading char is added once. For example, Austin, Boston and Buffalo give "#AB". An
            // empty string in the list throws at it[0].
            if (indexer.last() != it[0]) {
                indexer.append(it[0].toString())
            }
        }

        val indexerSb = StringBuilder()
        // Each char is put on its own line, e.g. "#\nA\nB\n", ending with a newline.
        for (i in 0 until indexer.length) {
            indexerSb.append("${indexer[i]}\n")
        }
        return indexerSb.toString()
    }

    // position of the first entry starting with searchChar, or -1
    fun getIndexerPosition(sortList: List<String>, searchChar: String): Int {
        var name = sortList
        val size = name.size
        if (size >= 0) {
            var i = 0
            while (true) {
                // This is a linear scan with a case-sensitive match on the first char. Searching
                // "B" in [Austin, Boston] returns 1, and with no match i reaches size and the
                // result is -1.
                if (i == size) {
                    return -1
                }
                if (name[i][0].toString() == searchChar) {
                    break
                }
                ++i
            }
            return i
        }
        return -1
    }

    fun getSearchResult(sortList: List<String>, searchStr: String): ArrayList<String> {
        val archorList = sortList
        val result = ArrayList<String>()

        // The match is case-insensitive, and results keep sortList order. An empty searchStr
        // matches every entry.
        archorList.forEach {
            val first = it.toLowerCase()
            val second = searchStr.toLowerCase()
            if (first.contains(second)) result.add(it)
        }
        return result
    }

    fun getStateByName(state: String): JsonObject {
        var statItem: StateItem? = null
        stateResponse?.list?.forEach {

            // forEach never stops early, so if several states share a name the last one wins. If
            // none matches, id and name come back as JSON null.
            if (it.state.name == state) {
                statItem = it.state
            }
        }
        return buildStateJsonObject(statItem)
    }

    private fun buildStateJsonObject(statItem: StateItem?): JsonObject {
        // Produces {"state":{"id":…,"name":…}}. When statItem is null, Gson stores both properties
        // as JSON null.
        return JsonObject().apply {
            add ("state",JsonObject().apply {

                addProperty("id", statItem?.id)
                addProperty("name", statItem?.name)

            })
        }

    }


    fun getCifyByNameAndStateId(stateId: Int, cityName: String): JsonObject {

        var stateItem: StateItem? = null
        // A positive stateId picks the state by id. Zero or a negative value instead searches
        // every state's cities for an exact cityName match, and the last match wins. For example,
        // stateId 0 with a city listed under state 3 yields id 3.
        if (stateId > 0) {
            stateResponse?.list?.forEach {
                if(it.state.id == stateId){
                    stateItem = it.state
                }
            }
        }else{
            stateResponse?.list?.forEach { state ->
                state.cities.forEach {
                    if(it == cityName){
                        stateItem = state.state
                    }
                }
            }
        }

        // "city" is added beside "state" even when no state was found.
        return buildStateJsonObject(stateItem).apply {
            addProperty("city",cityName)
        }

    }


}
