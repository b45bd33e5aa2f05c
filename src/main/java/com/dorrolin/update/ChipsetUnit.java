/*
 * Plain holder for a type code, a file name and a list of resource-type strings, starting as 0,
 * empty and empty.
 */
package com.dorrolin.update;

import java.util.Vector;

public class ChipsetUnit{
	public int type;
	public String filename;
	public Vector<String> restypearray;
	public ChipsetUnit()
	{
		type = 0;
		filename = "";
		restypearray = new Vector<String>();
	}
}
