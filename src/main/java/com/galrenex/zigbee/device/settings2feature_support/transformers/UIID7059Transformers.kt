/*
 * Reuses the UIID7049 transform unchanged through inheritance, producing the same uploadInfo map.
 */
package com.galrenex.zigbee.device.settings2feature_support.transformers

class UIID7059Transformers: UIID7049Transformers() {

}
