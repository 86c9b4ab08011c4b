package com.fenbelia;

/**
 * One entry of the Twitter list; nothing reads or sets a member of it.
 */
public class Tweet {
}
