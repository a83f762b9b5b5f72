package com.bravolix.data;

/**
 * The item JsonParser.getLogonItemData is given with a reply.
 */
public class BravolixInfo {
}
