/*
 * Declares the UIID7047Converter class in the converters package, with no supertype, members or
 * body.
 */
package com.galrenex.matterbridge.converters

class UIID7047Converter
