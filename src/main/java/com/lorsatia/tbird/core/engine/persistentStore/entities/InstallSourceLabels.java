/*
 * Turns an install source code into a short label. Codes 0, 3 and 5 share "U/A", codes 1, 2 and 4
 * each have their own label, and any other code gives an empty string.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

/**
 * Maps an install source code to its display label.
 */
public final class InstallSourceLabels
{
	public static String getLabel(int source) {
		String label = "";
		
		switch (source) {
			case 0:
				label = "U/A";
				break;
			case 1:
				label = "System";
				break;
			case 2:
				label = "System OEM";
				break;
			case 3:
				label = "U/A";
				break;
			case 4:
				label = "Sideload";
				break;
			case 5:
				label = "U/A";
				break;
		}
		
		return label;
	}
}
