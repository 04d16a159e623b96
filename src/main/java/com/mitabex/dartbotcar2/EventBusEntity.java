package com.mitabex.dartbotcar2;

/**
 * A touch on the track view as posted to EventBus: the action name, and for a move its integer
 * coordinates.
 */
public class EventBusEntity {

	private String option;
	private int value;
	private int value1;

	public EventBusEntity(String option, String text) {
		this.option = option;
	}

	public EventBusEntity(String option, int x, int y) {
		this.option = option;
		this.value = x;
		this.value1 = y;
	}

	public String getOption() {
		return option;
	}

	public int getValue() {
		return value;
	}

	public int getValue1() {
		return value1;
	}
}
