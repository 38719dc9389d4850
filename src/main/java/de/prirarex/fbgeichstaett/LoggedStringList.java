/*
 * An ArrayList of strings that adds a logged substring search and a comma-joined toString.
 */
package de.prirarex.fbgeichstaett;

import android.util.Log;

import java.util.ArrayList;

public class LoggedStringList extends ArrayList<String>
	{


	public LoggedStringList(String[] values)
		{
		for (int i = 0; i < values.length; i++)
			{
			add(values[i]);

			}
		}

	public LoggedStringList()
		{

		}

	public boolean containsText(String s)
		{
		Log.d("LISTE", "enth\u00e4lt die Liste " + s + "?");
		Log.d("LISTE", "Das ist die Liste " + this.toString());
		for (int i = 0; i < this.size(); i++)
			{
			// Matches substrings, not whole elements: with "abc" in the list, containsText(" b ")
			// is true after trimming.
			if (get(i).contains(s.trim()))
				{
				return true;
				}
			}
		Log.d("LISTE", "enth\u00e4lt nicht " + s);
		return false;
		}

	@Override
	public String toString()
		{
		String out = "";
		for (int i = 0; i < this.size(); i++)
			out += get(i) + ", ";
		return out;
		}

	}
