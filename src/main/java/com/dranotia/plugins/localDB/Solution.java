/*
 * Value holder for one solution row: name, location, icon and a can-delete flag, all kept as
 * strings exactly as they are read from or written to the database.
 */
package com.dranotia.plugins.localDB;

public class Solution {

	private String name;
	private String location;
	private String icon;
	private String canDelete;

	public Solution(String name, String location, String icon, String canDelete) {
		this.name = name;
		this.location = location;
		this.icon = icon;
		this.canDelete = canDelete;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getCanDelete() {
		return canDelete;
	}

	public void setCanDelete(String canDelete) {
		this.canDelete = canDelete;
	}

	@Override
	public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof Solution) {
        	Solution other = (Solution)obj;
        	if(other.name.equals(this.name)
        			&& other.location.equals(this.location)
        			&& other.icon.equals(this.icon)
        			&& other.canDelete.equals(this.canDelete))
        		result = true;
        }
        return result;
    }

	@Override
	public int hashCode() {
        return 0;  
	}

}
