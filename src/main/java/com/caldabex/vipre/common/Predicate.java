package com.caldabex.vipre.common;

/**
 * Interface that defines a function that returns true or false for the given
 * object.
 */
public interface Predicate
{
    /**
     * Method to check conditions on the given object.
     * 
     * @param object
     *            The object which is being checked.
     * @return True if all the conditions are met based on the given object.
     */
    boolean apply(Object object);
}
