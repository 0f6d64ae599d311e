/*
 * Mutable holder for a name string and an allowed flag, which starts true, with plain getters and
 * setters.
 */
package org.beltavan.oldroid.home;

public class InformationHelper {
	private String name = "Oldroid/MA/SC/SB";
	private boolean allowed = true;

	public void setAllowed(boolean value) {
		allowed = value;
	}

	public boolean getAllowed() {
		return allowed;
	}

	public void setName(String string_name) {
		name = string_name;
	}

	public String getName() {
		return name;
	}
}
