package com.umeng.update;

/**
 * Stand-in for Umeng update's UpdateResponse (outside code, not served by any registry): the
 * description of a new version. The stand-in never has one to describe.
 */
public class UpdateResponse {
}
