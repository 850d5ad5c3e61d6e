/*
 * Inherits all UIID174Protocol behaviour unchanged, with the default size of six.
 */
package com.galrenex.common.protocol.uiids

class UIID177Protocol : UIID174Protocol(){

}
