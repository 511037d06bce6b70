package com.lorsatia.tbird.core.engine.persistentStore.entities;

/**
 * The permissions whose state is tracked, with their app-op names.
 */
public enum Permission
{
	/**
	 * PermissionStates indexes by ordinal, so each new constant adds one slot there.
	 */
	GetUsageStats( "android:get_usage_stats" ),
	ReadPhoneState( "android:read_phone_state" );

	private String permission;

	Permission( String permission )
	{
		this.permission = permission;
	}

	public String getPermission()
	{
		return permission;
	}
}
