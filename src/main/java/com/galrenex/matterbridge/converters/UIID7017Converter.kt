/*
 * Declares an empty class with no members, supertype or behaviour.
 */
package com.galrenex.matterbridge.converters

class UIID7017Converter
