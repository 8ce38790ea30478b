/*
 * An empty group-verification class with no fields or methods.
 */
package com.gartevo.dj.app;

public class ScreenGroupVerify
{

}
