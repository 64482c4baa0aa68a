/*
 * Declares an empty class with no members, state or behavior.
 */
package com.velrefen.fragment

class Aa
