package com.dranotia.google.result;

/**
 * Models a container object.
 */
public interface Result {
	
	// this is an empty interface that simply allows some classes to be viewed
	// as containers of results
}
