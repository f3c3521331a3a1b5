/*
 * Declares an empty class with no fields or methods.
 */
package com.example.ct.ctlibrary.my_view;

public class View {}
