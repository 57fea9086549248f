/*
 * Named group with a code and a Vector of child GroupEntry objects; FindGroup searches direct
 * children only.
 */
package Project;

import java.util.Vector;

class GroupEntry
	{
	String code;
	String name;
	Vector data;

	public GroupEntry(String code)
		{
		this.code = code;
		name = "";
		data = new Vector();
		}

	/**
	 * Matches codes ignoring case; returns null when no child matches.
	 */
	public GroupEntry FindGroup(String code)
		{
		for (int ct=0; ct < data.size(); ct++)
			{
			GroupEntry entry = (GroupEntry)data.elementAt(ct);
			if (entry.code.equalsIgnoreCase(code))
				return(entry);
			}
		return(null);
		}
	}
