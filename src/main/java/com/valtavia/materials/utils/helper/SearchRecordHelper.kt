package com.valtavia.materials.utils.helper

import com.valtavia.library.utils.SPUtils
import org.json.JSONArray

/**
 * Search history per key, kept in SPUtils as one JSON array string. Oldest first, newest last;
 * searching a word again moves it to the end.
 */
class SearchRecordHelper private constructor() {

    companion object {
        private val instance = SearchRecordHelper()

        @JvmStatic
        fun getInstance(): SearchRecordHelper {
            return instance
        }
    }

    fun getResordList(key: String): MutableList<String> {
        val list = ArrayList<String>()
        val saved = SPUtils.get(key, "") as? String ?: ""
        if (saved.isEmpty()) {
            return list
        }
        val array = JSONArray(saved)
        for (i in 0 until array.length()) {
            list.add(array.getString(i))
        }
        return list
    }

    fun addSearchRecord(key: String, record: String?) {
        if (record == null || record.trim().isEmpty()) {
            return
        }
        val list = getResordList(key)
        list.remove(record)
        list.add(record)
        SPUtils.put(key, JSONArray(list).toString())
    }

    fun clearSearchRecords(key: String) {
        SPUtils.put(key, "")
    }
}
