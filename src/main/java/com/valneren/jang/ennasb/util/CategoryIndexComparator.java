/*
 * Orders categories by id, descending, because it compares the second id against the first.
 */
package com.valneren.jang.ennasb.util;

import com.valneren.jang.ennasb.cmn.Category;

import java.util.Comparator;

public class CategoryIndexComparator implements Comparator<Category> {	
	@Override
	public int compare(Category c1, Category c2) {
		return c2.getId().compareTo(c1.getId());
	}
}
