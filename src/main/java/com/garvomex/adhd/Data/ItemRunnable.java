package com.garvomex.adhd.Data;

/**
 * Runnable with variable item.
 * 
 *
 */
public abstract class ItemRunnable
implements Runnable
{

	/******************************************************* PUBLIC ITEM  *******************************************************/
	public Object		item;
	/******************************************************* PUBLIC ITEM  *******************************************************/
	
	/******************************************************* *********** *******************************************************/
	
	/******************************************************* CONSTRUCTORS *******************************************************/
	/* ITEM RUNNABLE */
	/**
	 * Default constructor.
	 * 
	 */
	public ItemRunnable() { super(); }
	/* END ITEM RUNNABLE */
	
	/* ITEM RUNNABLE */
	/**
	 * Secondary constructor that sets the item.
	 * 
	 * @param item The item.
	 */
	public ItemRunnable(Object item)
	{
		// The item is public and untyped, so the caller can set or replace it any time before
		// run() executes.
		super();
		this.item = item;
	}
	/* END ITEM RUNNABLE */
	/******************************************************* CONSTRUCTORS *******************************************************/
}
