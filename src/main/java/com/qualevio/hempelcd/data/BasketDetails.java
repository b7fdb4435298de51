/*
 * Declares an empty data class with no fields or methods.
 */
package com.qualevio.hempelcd.data;

public class BasketDetails
{
}
