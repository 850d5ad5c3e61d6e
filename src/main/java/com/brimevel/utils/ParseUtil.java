/*
 * Converts Matter controller data and raw inputs into forms the React Native bridge and logs can
 * use. JSON objects and arrays become WritableMap and WritableArray recursively. A node state is
 * flattened top-down through the endpoint, cluster, attribute and event converters into nested
 * maps keyed by numeric ids written as strings. The other helpers parse hex text, turn JS number
 * arrays into bytes, format MAC addresses, dump setup, attestation and CSR data as readable text,
 * and read the authority key identifier from an X.509 certificate. All members are static, and the
 * two certificate helpers share one Bouncy Castle provider instance.
 */
package com.brimevel.utils;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import chip.devicecontroller.AttestationInfo;
import chip.devicecontroller.CSRInfo;
import chip.devicecontroller.model.AttributeState;
import chip.devicecontroller.model.ClusterState;
import chip.devicecontroller.model.EndpointState;
import chip.devicecontroller.model.EventState;
import chip.devicecontroller.model.NodeState;
import chip.setuppayload.SetupPayload;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.io.ByteArrayInputStream;
import java.security.Provider;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.function.BiConsumer;

import okio.ByteString;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseUtil {
  private static final char [] HEX_CHAR =  {'0', '1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};

  /**
   * Passed to CertificateFactory.getInstance by both certificate helpers, so X.509 parsing goes
   * through Bouncy Castle rather than the platform's default provider.
   */
  private static final Provider BC = new BouncyCastleProvider();

  /**
   * Parses hex text as a signed 64-bit value, and null or empty input gives 0. Every "0x"
   * occurrence is removed, not only a leading one, so "0x1F" gives 31.
   */
  public static long hexString2Long(String hexString ){
    if (TextUtils.isEmpty(hexString)) {return 0;}
    hexString = hexString.replace("0x","");
    // Long.parseLong throws NumberFormatException for non-hex characters or for values that do not
    // fit in a signed long.
    return Long.parseLong(hexString,16);
  }


  /**
   * Each JS number is cut to its low 8 bits, so 255 becomes byte -1 and 256 becomes 0. A null
   * array gives null.
   */
  public static byte [] intArray2ByteArray(ReadableArray arr){
    if (arr == null){return null;}
    byte []data = new byte[arr.size()];
    for (int i = 0; i < arr.size(); i++) {
      data [i] = (byte)arr.getInt(i);
    }
    return data;
  }

  /**
   * Copies each key into a bridge map, calling convertJsonToArray for nested arrays and itself for
   * nested objects. Long values and JSONObject.NULL match none of the typed branches and fall to
   * the last one, which stores their toString text: a long 5000000000 becomes the string
   * "5000000000", and NULL becomes "null".
   */
  public static WritableMap convertJsonToMap(JSONObject jsonObject) throws JSONException {
    WritableMap map = Arguments.createMap();
    Iterator iterator = jsonObject.keys();
    while(iterator.hasNext()){
      String key = (String) iterator.next();
      Object value = jsonObject.get(key);
      if (value instanceof JSONObject) {
        map.putMap(key, convertJsonToMap((JSONObject) value));
      } else if (value instanceof  JSONArray) {
        map.putArray(key, convertJsonToArray((JSONArray) value));
      } else if (value instanceof  Boolean) {
        map.putBoolean(key, (Boolean) value);
      } else if (value instanceof  Integer) {
        map.putInt(key, (Integer) value);
      } else if (value instanceof  Double) {
        map.putDouble(key, (Double) value);
      } else if (value instanceof  String)  {
        map.putString(key, (String) value);
      } else {
        map.putString(key, value.toString());
      }
    }
    return map;
  }

  /**
   * Uses the same type dispatch as convertJsonToMap, pushing values in index order so the array
   * keeps its order.
   */
  private static WritableArray convertJsonToArray(JSONArray jsonArray) throws JSONException {
    WritableArray array = Arguments.createArray();
    for (int i = 0; i < jsonArray.length(); i++) {
      Object value = jsonArray.get(i);
      if (value instanceof JSONObject) {
        array.pushMap(convertJsonToMap((JSONObject) value));
      } else if (value instanceof  JSONArray) {
        array.pushArray(convertJsonToArray((JSONArray) value));
      } else if (value instanceof  Boolean) {
        array.pushBoolean((Boolean) value);
      } else if (value instanceof  Integer) {
        array.pushInt((Integer) value);
      } else if (value instanceof  Double) {
        array.pushDouble((Double) value);
      } else if (value instanceof  String)  {
        array.pushString((String) value);
      } else {
        array.pushString(value.toString());
      }
    }
    return array;
  }

  /**
   * Builds a multi-line readable dump in which each field is one "name : value" line ending in a
   * space and newline. The dump includes the setup PIN code in plain text.
   */
  public static String SetupPayload2String(SetupPayload setupPayload){
    String result = "setup payload is : \n";

    result += "Version : " + setupPayload.version +" \n";

    result += "VendorId : " + setupPayload.vendorId +" \n";

    result += "productId : " + setupPayload.productId +" \n";

    result += "commissioningFlow : " + setupPayload.commissioningFlow + " \n";

    result += "discriminator : " + setupPayload.discriminator +" \n";

    result += "hasShortDiscriminator : " + setupPayload.hasShortDiscriminator +" \n";

    result += "setupPinCode : " + setupPayload.setupPinCode +" \n";

    result += "discoveryCapabilities : " + setupPayload.discoveryCapabilities +" \n";

    result += "optionalQRCodeInfo : " + setupPayload.optionalQRCodeInfo +" \n";

    return result;
  }

  /**
   * Each byte array is rendered by Arrays.toString as signed decimals, for example "[1, -2]", and
   * a null array as "null".
   */
  public static String AttestationInfo2String(AttestationInfo attestationInfo){
    String result = "attestation info is : \n";

    result += "challenge : " + Arrays.toString(attestationInfo.getChallenge()) +" \n";

    result += "elements : " + Arrays.toString(attestationInfo.getElements()) +" \n";

    result += "elementsSignature : " + Arrays.toString(attestationInfo.getElementsSignature()) +" \n";

    result += "dac : " + Arrays.toString(attestationInfo.getDAC()) +" \n";

    result += "pai : " + Arrays.toString(attestationInfo.getPAI()) +" \n";

    result += "certificationDeclaration : " + Arrays.toString(attestationInfo.getCertificationDeclaration()) +" \n";

    result += "firmwareInfo : " + Arrays.toString(attestationInfo.getFirmwareInfo()) +" \n";

    return result;
  }

  /**
   * Uses the same line layout as AttestationInfo2String, applied to the four CSR fields.
   */
  public static String CSRInfo2String(CSRInfo csrInfo){
    String result = "CSR info is : \n";

    result += "csr : " + Arrays.toString(csrInfo.getCSR()) +" \n";

    result += "elements : " + Arrays.toString(csrInfo.getElements()) +" \n";

    result += "nonce : " + Arrays.toString(csrInfo.getNonce()) +" \n";

    result += "elementsSignature : " + Arrays.toString(csrInfo.getElementsSignature()) +" \n";

    return result;
  }


  /**
   * Formats bytes as an uppercase, colon-separated MAC address: {0x0a, 0x1b, (byte)0xff} gives hex
   * "0a1bff", then "0a:1b:ff:", then "0A:1B:FF". Both the raw hex and the result are printed to
   * standard output.
   */
  public static String byteArr2MACHexString(byte[] macBytes){
    ByteString byteString = new ByteString(macBytes);
    String macHexString = null;
    System.out.println("byteString:"+byteString.hex());
    // Insert ':' after every byte, then drop the trailing one
    macHexString = byteString.hex().replaceAll("(.{2})", "$1"+':');
    // Drops the colon that the regex appended after the last byte pair.
    String finalFormattedMAC = macHexString.substring(0, macHexString.length()-1);
    finalFormattedMAC = finalFormattedMAC.toUpperCase();
    System.out.println("finalFormattedMAC:"+finalFormattedMAC);
    return finalFormattedMAC;
  }

  /**
   * Parses encoded certificate bytes and returns the key identifier held in the authority key
   * identifier extension. Any failure along the way is logged and turned into a null return
   * instead of an exception.
   */
  public static byte[] getAkidFromPemString(byte[] certBytes){
    try {
      X509Certificate caCert = null;
      CertificateFactory factory = CertificateFactory.getInstance("X.509",BC );
      ByteArrayInputStream bis = new ByteArrayInputStream(certBytes);
      caCert = (X509Certificate) factory.generateCertificate(bis);
      // 2.5.29.35 is the Authority Key Identifier extension
      ASN1OctetString akidValue  = ASN1OctetString.getInstance(caCert.getExtensionValue("2.5.29.35"));

      // getExtensionValue returns the extension wrapped in an outer OCTET STRING, and getOctets
      // unwraps it so the inner AuthorityKeyIdentifier structure can be parsed.
      AuthorityKeyIdentifier authorityKeyIdentifier = AuthorityKeyIdentifier.getInstance(akidValue.getOctets());
      return authorityKeyIdentifier.getKeyIdentifier();
    } catch (Exception e) {
      Log.i("getAkidFromPemString", " catch error:" + e.getMessage());
      return null;
    }
  }

  /**
   * Takes the certificate as text and, unlike getAkidFromPemString, lets errors propagate: an
   * unparseable certificate throws CertificateException, and a certificate without the extension
   * leads to an exception rather than a null return. The text becomes bytes in the platform
   * default charset.
   */
  public static byte[] getAkidFromPem(String cert) throws CertificateException {

    X509Certificate caCert = null;
    CertificateFactory factory = CertificateFactory.getInstance("X.509", BC);
    ByteArrayInputStream bis = new ByteArrayInputStream(new String(cert).getBytes());
    caCert = (X509Certificate) factory.generateCertificate(bis);
    ASN1OctetString akidValue  = ASN1OctetString.getInstance(caCert.getExtensionValue("2.5.29.35"));

    AuthorityKeyIdentifier authorityKeyIdentifier = AuthorityKeyIdentifier.getInstance(akidValue.getOctets());
    return authorityKeyIdentifier.getKeyIdentifier();
  }


  /**
   * Keys the result by endpoint id as a decimal string, so endpoint 1 becomes "1", with each entry
   * holding that endpoint's cluster map. Map.forEach needs API level 24 (N), so on older devices
   * the loop is skipped and an empty map is returned.
   */
  public static WritableMap nodeState2WriteMap(NodeState nodeState) {
    Map<Integer, EndpointState> map = nodeState.getEndpointStates();
    WritableMap result = Arguments.createMap();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      map.forEach(new BiConsumer<Integer, EndpointState>() {
        @Override
        public void accept(Integer endpointId, EndpointState endpointState) {
          result.putMap(""+endpointId, endpointState2WriteMap(endpointState));
        }
      });
    }
    return result;
  }

  /**
   * Follows the same pattern one level down: long cluster ids become decimal string keys mapping
   * to cluster maps, and the result is empty below API 24.
   */
  public static WritableMap endpointState2WriteMap(EndpointState endpointState) {
    WritableMap result = Arguments.createMap();
    Map<Long, ClusterState> clusterStates = endpointState.getClusterStates();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      clusterStates.forEach(new BiConsumer<Long, ClusterState>() {
        @Override
        public void accept(Long clusterId, ClusterState clusterState) {
          result.putMap(""+clusterId, clusterState2WriteMap(clusterState));
        }
      });
    }
    return result;
  }

  /**
   * The result always has the two keys "attribute" and "event", even when they are empty or the
   * device is below API 24. Attribute values are stored as JSON text rather than nested maps, so
   * the JS side receives strings it must parse. Each event id maps to the list converted by
   * eventStates2WriteMap.
   */
  public static WritableMap clusterState2WriteMap(ClusterState clusterState) {
    WritableMap result = Arguments.createMap();
    WritableMap attributeResult = Arguments.createMap();
    WritableMap eventResult = Arguments.createMap();
    Map<Long, AttributeState> attributeStateMap = clusterState.getAttributeStates();
    Map<Long, ArrayList<EventState>> eventStates = clusterState.getEventStates();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      attributeStateMap.forEach(new BiConsumer<Long, AttributeState>() {
        @Override
        public void accept(Long attributeId, AttributeState attributeState) {
          attributeResult.putString(""+attributeId, attributeState.getJson().toString());
        }
      });

      eventStates.forEach(new BiConsumer<Long, ArrayList<EventState>>() {
        @Override
        public void accept(Long eventId, ArrayList<EventState> eventState) {
          eventResult.putMap(""+eventId, eventStates2WriteMap(eventState));
        }
      });
    }
    result.putMap("attribute", attributeResult);
    result.putMap("event", eventResult);
    return result;
  }

  /**
   * Turns the event list into a map keyed by list index ("0", "1", ...), with each event's JSON
   * stored as a string, so the keys follow the list order.
   */
  public static WritableMap eventStates2WriteMap(ArrayList<EventState> eventState) {
    WritableMap result = Arguments.createMap();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      for (int i = 0; i < eventState.size(); i++) {
        EventState chipState = eventState.get(i);
        result.putString(""+i, chipState.getJson().toString());
      }
    }
    return result;
  }

}
