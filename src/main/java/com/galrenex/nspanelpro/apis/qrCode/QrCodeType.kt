/*
 * Lists the two QR code purposes. Each name is sent as the key request's type query value.
 */
package com.galrenex.nspanelpro.apis.qrCode

enum class QrCodeType {
    binding,verify
}
