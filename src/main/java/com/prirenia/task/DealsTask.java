/*
 * Declares an empty class with no fields or methods.
 */
package com.prirenia.task;

public class DealsTask 
{
}
