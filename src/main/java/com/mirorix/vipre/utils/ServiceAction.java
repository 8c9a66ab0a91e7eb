/*
 * Records one start id and whether its work has finished; equality and hash use startId only, so a
 * repeated id replaces the listed entry.
 */
package com.mirorix.vipre.utils;

class ServiceAction 
{
	public final int startId;
	public boolean completed;
	final AppUpdateService service;
	
	public ServiceAction(AppUpdateService service, int startId)
	{
		this.service = service;
		this.startId = startId;
	}

	@Override
	public boolean equals(Object obj) 
	{
		boolean match = false;
		if (obj instanceof ServiceAction)
			// don't care about 'completed' state; just match startId
			//
			match = (startId == ((ServiceAction)obj).startId);

		return match;
	}

	@Override
	public int hashCode() 
	{
		int hash = 41;
		
		// For example, startId 3 hashes to (3 + 41) * 41 = 1804.
		hash = (startId + hash) * 41;
		return hash;
	}
}
