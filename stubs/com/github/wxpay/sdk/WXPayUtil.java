/*
 * Stand-in for WeChat Pay's Java SDK utilities (com.github.wxpay.sdk): no served version has both
 * WXPayRequest and getUUIDStr. The utilities do their real work.
 */
package com.github.wxpay.sdk;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WXPayUtil {
    public static String getUUIDStr() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Gives the 32 hex digits of a random UUID, where the SDK's own method draws its 32 characters
     * at random from letters and digits.
     */
    public static String generateNonceStr() {
        return getUUIDStr();
    }

    /** MD5 of the non-empty fields but sign, sorted by name as k=v joined by &, then &key=KEY. */
    public static String generateSignature(Map<String, String> data, String key) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(data).entrySet()) {
            if (e.getKey().equals("sign") || e.getValue() == null || e.getValue().trim().isEmpty()) continue;
            sb.append(e.getKey()).append('=').append(e.getValue().trim()).append('&');
        }
        sb.append("key=").append(key);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    public static String mapToXml(Map<String, String> data) {
        StringBuilder sb = new StringBuilder("<xml>");
        for (Map.Entry<String, String> e : data.entrySet()) {
            sb.append('<').append(e.getKey()).append("><![CDATA[").append(e.getValue()).append("]]></").append(e.getKey()).append('>');
        }
        return sb.append("</xml>").toString();
    }

    public static Map<String, String> xmlToMap(String xml) throws Exception {
        Map<String, String> data = new HashMap<>();
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement().getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) data.put(node.getNodeName(), node.getTextContent());
        }
        return data;
    }
}
