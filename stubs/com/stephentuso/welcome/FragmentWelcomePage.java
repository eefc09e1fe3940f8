/*
 * Stand-in for the welcome screen library's FragmentWelcomePage: a page shown by the fragment its
 * subclass returns from fragment().
 */
package com.stephentuso.welcome;

public abstract class FragmentWelcomePage extends WelcomePage {
}
