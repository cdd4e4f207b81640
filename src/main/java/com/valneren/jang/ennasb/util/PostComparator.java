/*
 * Sorts posts by title, except that titles of the form "name number" with the same name are
 * ordered by number, so "Part 2" comes before "Part 10".
 */
package com.valneren.jang.ennasb.util;

import com.valneren.jang.ennasb.cmn.Post;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostComparator implements Comparator<Post> {

	@Override
	public int compare(Post c1, Post c2) {
		
		// The greedy first group runs to the last space before a digit run, and find() allows text
		// after it. For example, "Lesson 3 notes" gives "Lesson" and "3".
		String pattern = "(.+)\\s(\\d+)";
		
		Pattern pt = Pattern.compile(pattern);
		
		Matcher m1 = pt.matcher(c1.getTitle());
		Matcher m2 = pt.matcher(c2.getTitle());
		
		if(m1.find() && m2.find()) 
    	{
	    	String catName1 = m1.group(1);
	    	String number1= m1.group(2);
	    	
	    	
	    	String catName2 = m2.group(1);
	    	String number2 = m2.group(2);
	    	
	    	if(catName1.trim().equals(catName2.trim())) {
	    		// same name prefix: order by the trailing number
	    		int num1 = Integer.parseInt(number1); 
	    		int num2 = Integer.parseInt(number2);
	    		
	    		// A digit run too long for an int makes parseInt throw NumberFormatException.
	    		return num1-num2; 
	    	}
    	}
		
		return c1.getTitle().compareTo(c2.getTitle());
	}
}
