/*
 * Seeds the myDTO cache with the root certificate from CA.cer under java.home. It loads the
 * existing map if the file exists, or starts empty. If no entry is keyed by the root's subject DN,
 * it adds one and rewrites the file. After a successful call the file exists, which
 * CertUpdate.getInstance relies on before reading it.
 */
package com.talvevo.certverify;

import com.talvevo.exception.GACertParseException;
import com.talvevo.exception.GAIOException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ImportRoot {
	static Logger logger = Logger.getLogger("pmsLogger");

	public static void ImportRootCert() throws GACertParseException, GAIOException {
		String rootFile = System.getProperty("java.home") + File.separator + "CA.cer";
		X509Certificate cert = null;
		String holder = null;
		String issuer = null;
		try {
			InputStream is = new FileInputStream(rootFile);
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			// A parse failure becomes GACertParseException; a missing file becomes GAIOException.
			cert = (X509Certificate) cf.generateCertificate(is);
			holder = cert.getSubjectDN().getName();
			issuer = cert.getIssuerDN().getName();
		} catch (CertificateException ex) {
			logger.error("根证书解析出错:" + ex.toString());
			throw new GACertParseException("根证书解析出错");
		} catch (FileNotFoundException ex) {
			logger.error("无法读取到根证书:" + ex.toString());
			throw new GAIOException("无法读取到根证书");
		}
		String file = System.getProperty("java.home") + File.separator + "myDTO";
		File myfile = new File(file);
		Map map = new HashMap();

		if (myfile.exists()) {
			try {
				ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file));
				map = (Map) ois.readObject();
				ois.close();
			} catch (Exception ex) {
				logger.error("无法读取到缓存文件:" + ex.toString());
				throw new GAIOException("无法读取到缓存文件");
			}
		}

		// An existing entry with the same subject DN is kept as is, so a replaced CA.cer with an
		// unchanged subject does not update the cache.
		if (!map.containsKey(holder)) {
			// 不存在,加入缓存
			DataObject dto = new DataObject();
			dto.setCert(cert);
			dto.setIssuer(issuer);
			dto.setHolder(holder);
			map.put(holder, dto);
			try {
				ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
				oos.writeObject(map);
				oos.close();
			} catch (IOException ex) {
				logger.error("生成缓存文件出错:" + ex.toString());
				throw new GAIOException("生成缓存文件出错");
			}
		}
	}
}
