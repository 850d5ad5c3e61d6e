/*
 * Declares UIID7009Converter, a class with no members that implements no interface.
 */
package com.galrenex.matterbridge.converters

class UIID7009Converter {

}
