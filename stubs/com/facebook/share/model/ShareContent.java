package com.facebook.share.model;

/**
 * Stand-in for the base of Facebook share contents.
 */
public abstract class ShareContent {
}
