package com.lorsatia.tbird.core.engine.persistentStore.entities;

/**
 * This class holds the state of all the relevant Android permissions.
 */
public class PermissionStates
{
	// One state per permission, indexed by the permission's ordinal.
	private int[] states;

	public PermissionStates()
	{
		// Every slot starts at 0.
		states = new int[ Permission.values().length ];
	}

	/**
	 * Returns the state of a single permission. If state is -1 it will be returned as 0
	 *
	 * @param permission permission
	 * @return permission state
	 */
	public int getState( Permission permission )
	{
		// A stored -1 reads as 0, so callers only ever see 0 or 1.
		return states[ permission.ordinal() ] == -1 ? 0 : states[ permission.ordinal() ];
	}

	/**
	 * This method changes the permission state. Only the states 0 and 1 are accepted.
	 *
	 * @param permission the permission you want to alter
	 * @param state      the new state of the permission
	 */
	public void setState( Permission permission, int state )
	{
		// Use valid states only
		if( state != 0 && state != 1 )
		{
			throw new IllegalArgumentException();
		}
		states[ permission.ordinal() ] = state;
	}

	/**
	 * @param permission The permission that should be set.
	 * @param granted    If a permission was granted.
	 */
	public void setGranted( Permission permission, int granted )
	{
		// Any non-zero value counts as granted and is stored as 1.
		if( granted != 0 )
		{
			setState( permission, 1 );
		}
		else
		{
			setState( permission, 0 );
		}
	}
}
