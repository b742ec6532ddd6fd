package com.belravel.nba.mobile.home.recycler.utils

import android.content.Context
import android.content.Context.MODE_PRIVATE
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.belravel.common.android.util.DLog
import com.belravel.nba.mobile.accounts.BelravelAccountManager
import com.belravel.nba.mobile.home.data.TopCategoriesCardItem
import java.util.Collections

private const val USER_SELECTIONS_PREFERENCES = "user selections preferences"
private const val DEFAULT_CATEGORIES_REPORTED = "default categories reported"

/**
 * Helper to handle the complex caching and transformation logic in the top categories implementation
 */
class TopCategoriesCardOperationsHelper (val context : Context?) {

    /**
     * Returns the list of categories selected by the user
     */
    fun getCachedUserSelectedCategories() : ArrayList<TopCategoriesCardItem>{
        return try {

            val sharedPreferences = context?.getSharedPreferences(USER_SELECTIONS_PREFERENCES, Context.MODE_PRIVATE)
            val listFromSharedPreferences = sharedPreferences?.getString(BelravelAccountManager.getYinzId(),"")
            // A missing or blank entry for this yinzId is thrown on purpose, so it falls into the
            // catch and yields an empty list rather than null.
            if (listFromSharedPreferences.isNullOrBlank()) throw IllegalStateException("Unable to find context for reading from SharedPreferences")

            val listType = object : TypeToken<ArrayList<TopCategoriesCardItem>>() {}.type
            // TypeToken keeps the generic element type, so Gson builds TopCategoriesCardItem
            // objects rather than maps.
            val modifiedList = Gson().fromJson(listFromSharedPreferences, listType) as ArrayList<TopCategoriesCardItem>

            modifiedList

        } catch (e : Exception){

            // Unable to read from SharedPreferences
            e.printStackTrace()
            DLog.e("Error reading cached user selected categories", e)
            ArrayList()

        }
    }

    /**
     * Saves user selected categories to SharedPreferences keyed by the yinzId
     */
    fun cacheUserSelectedCategories(categories : ArrayList<TopCategoriesCardItem>){

        try {

            val newList = Gson().toJson(categories)
            // With a null context nothing is saved, and no error is logged. apply() writes
            // asynchronously, so a failed write never reaches this catch.
            context?.getSharedPreferences(USER_SELECTIONS_PREFERENCES, MODE_PRIVATE)?.edit()?.putString(BelravelAccountManager.getYinzId(), newList)?.apply()

        } catch (e : Exception){

            // Unable to save to SharedPreferences
            DLog.e("Error caching user selected categories", e)

        }

    }

    /**
     * Returns the default list of categories of given size
     */
    fun getDefaultNCategories(list : ArrayList<TopCategoriesCardItem>, range : Int) : ArrayList<TopCategoriesCardItem>{
        var count = 0
        val result = ArrayList<TopCategoriesCardItem>()
        list.forEach {
            result.add(it)
            // Stops once range items are added, e.g. range 3 over 5 items gives the first 3. A
            // range of 0 or less never matches, so the whole list is returned.
            if(count == range - 1) return result
            count++
        }

        return result
    }

    /**
     * Converts a list to a hash map keyed by category id for ease of use
     */
    fun constructMapFromList(list : ArrayList<TopCategoriesCardItem>) : HashMap<String, TopCategoriesCardItem> {
        val result = HashMap<String, TopCategoriesCardItem>()
        list.forEach {
            // Duplicate ids keep only the last item with that id.
            result[it.id] = it
        }

        return result
    }

    /**
     * Checks if two lists are equal in given conditions
     */
    fun areEqual(list1 : ArrayList<TopCategoriesCardItem>, list2: ArrayList<TopCategoriesCardItem>, operation : (TopCategoriesCardItem, TopCategoriesCardItem) -> Int) : Boolean {
        Collections.sort(list1, operation)
        Collections.sort(list2, operation)
        // Both lists are sorted in place, so callers see their own lists reordered. Equality then
        // depends on the items' own equals.
        return list1 == list2
    }

    fun defaultCategoriesReported(): Boolean{
        // The flag shares the preferences file with the per-user lists, so it is device-wide, not
        // per yinzId. It falls back to false when context is null.
        return context?.getSharedPreferences(USER_SELECTIONS_PREFERENCES, MODE_PRIVATE)?.getBoolean(DEFAULT_CATEGORIES_REPORTED, false) ?: false
    }

    fun setDefaultCategoriesReported(defaultCategoriesReported: Boolean){

        try {

            context?.getSharedPreferences(USER_SELECTIONS_PREFERENCES, MODE_PRIVATE)?.edit()
                ?.putBoolean(DEFAULT_CATEGORIES_REPORTED, defaultCategoriesReported)?.apply()

        } catch (e : Exception){

            // Unable to save to SharedPreferences
            DLog.e("Error caching user selected categories analytics flag", e)

        }

    }

}
