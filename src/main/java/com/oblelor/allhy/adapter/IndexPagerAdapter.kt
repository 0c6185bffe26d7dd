/*
 * Hands a fixed list of fragments to a ViewPager in list order; a null fm makes the constructor
 * throw NullPointerException.
 */
package com.oblelor.allhy.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import java.util.ArrayList

class IndexPagerAdapter(fm: FragmentManager?, var fragmentList: ArrayList<Fragment>) : FragmentPagerAdapter(fm!!) {
    override fun getItem(position: Int): Fragment = fragmentList[position]

    override fun getCount()=fragmentList.size
}
