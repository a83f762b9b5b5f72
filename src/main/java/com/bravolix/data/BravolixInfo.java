package com.bravolix.data;

/**
 * The item JosnParser.getLogonItemData is given with a reply.
 */
public class BravolixInfo {
}
