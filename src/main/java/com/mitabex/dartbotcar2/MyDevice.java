package com.mitabex.dartbotcar2;

/**
 * One row of the scan list: the shown name, the MAC address and whether the row is selected.
 */
public class MyDevice {

	private String name;
	private String address;
	private boolean selected = false;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
