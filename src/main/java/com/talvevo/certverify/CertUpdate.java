/*
 * Keeps a process-wide cache of issuer certificates and CRLs keyed by DN, backed by a serialized
 * map in the myDTO file under java.home. getInstance must run first: it imports the local root
 * through ImportRoot, loads the file into map, and parses each stored CRL into crlMap. download
 * then fills in a missing issuer certificate and, when asked, refreshes that issuer's CRL from the
 * directory servers listed by GetMinConnect. After any change it rewrites the whole file.
 * CertVerifier reads the results through getMap and getCRLMap.
 */
package com.talvevo.certverify;

import com.talvevo.attr.JitAcComp;
import com.talvevo.exception.GACertParseException;
import com.talvevo.exception.GAIOException;
import com.talvevo.exception.PKILDAPException;
import com.talvevo.util.GetMinConnect;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jit.pms.CertificateStore.CertStoreFactory;
import jit.pms.CertificateStore.LDAPCertStore;
import jit.pms.CertificateStore.LDAPCertStoreParameters;
import jit.pms.CertificateStore.ReferException;
import jit.pms.CertificateStore.X509CRLFilter;

import org.apache.log4j.Logger;

public class CertUpdate implements IUpdate {
	/**
	 * Maps issuer DN to the Long millisecond time of the last CRL fetch in this process; it is not
	 * persisted, so after a restart with an interval configured the first refresh check always
	 * downloads.
	 */
	private static Map crlDownloadTimes = new HashMap();// 各颁发者CRL的下载时间
	private static Logger logger = Logger.getLogger("pmsLogger");
	private static CertUpdate certUpdate = null;
	/**
	 * Issuer DN to parsed X509CRL; null until getInstance runs, rebuilt there from stored bytes
	 * and updated by download.
	 */
	private static Map crlMap = null;
	/**
	 * DN to DataObject; this same map object is what gets serialized to myDTO.
	 */
	private static Map map = null;

	private CertUpdate() {
	}

	/**
	 * serverIp and serverPort are not read here; servers come from GetMinConnect and only baseDn
	 * reaches the lookups. Requires getInstance to have set map and crlMap.
	 */
	public void download(String serverIp, String serverPort, String baseDn, String CertIssuerDN, boolean downloadCRL)
			throws PKILDAPException, GAIOException, GACertParseException {
		int changed = 0;// 对象是否发生变化
		DataObject dto = null;
		// A new entry starts with no certificate, so it always goes on to the certificate download
		// below.
		if (!map.containsKey(CertIssuerDN)) {
			// 不存在,需要下载到缓存中
			dto = new DataObject();
			dto.setHolder(CertIssuerDN);
			changed = 1;
		} else {
			// 存在,直接获取
			dto = (DataObject) map.get(CertIssuerDN);
		}
		if (dto.getCert() == null) {
			LDAPCertStore ldapStore = (LDAPCertStore) CertStoreFactory.generateCertStore("LDAP");
			LDAPCertStoreParameters lcsp = new LDAPCertStoreParameters();
			X509Certificate cert = null;
			List list = new GetMinConnect().getReferParam();
			if (list != null) {
				int listCount = 0;
				// Tries each [ip, port] pair in order and stops at the first success. Each failure
				// increments listCount, and PKILDAPException is thrown only once every entry has
				// failed. For example, with three servers where the first two fail, the third
				// still succeeds without an exception.
				for (int i = 0; i < list.size(); i++) {
					try {
						lcsp.setLDAPBaseDN(baseDn);
						String ip = ((String[]) list.get(i))[0];
						// A non-numeric port raises NumberFormatException, which the generic catch
						// counts as one more failed server.
						int port = Integer.parseInt(((String[]) list.get(i))[1]);
						lcsp.setParameters(ip, port);
						X509CRLFilter acfilter = new X509CRLFilter();
						acfilter.setX509CAHolder(CertIssuerDN);
						long start = System.currentTimeMillis();
						ldapStore.setCertStoreParameters(lcsp);
						long end = System.currentTimeMillis();
						logger.debug("<<<<下载二级根证书连接LDAP用时: " + (end - start) + " 毫秒>>>>");
						ldapStore.setFilter(acfilter);
						cert = ldapStore.getRootCert();
						ldapStore.close();
						logger.debug("下载二级根证书: " + (System.currentTimeMillis() - end) + " 毫秒");
						break;
					} catch (ReferException ex) {// 不断转发
						++listCount;
						if (listCount == list.size()) {
							throw new PKILDAPException(ex.getMessage());
						}
					} catch (Exception ex) {
						listCount++;
						logger.error("连接PKI目录服务器出错,无法下载二级根证书," + "IP:" + ((String[]) list.get(i))[0]);
						if (listCount == list.size()) {
							throw new PKILDAPException("连接PKI目录服务器出错,无法下载二级根证书");
						}
						continue;
					}
				}
			}
			// Reached when the server list is null or getRootCert returned nothing.
			if (cert == null) {
				throw new PKILDAPException("无法下载二级根证书");
			}
			// 对象发生变化,保存起来!!
			dto.setCert(cert);
			dto.setIssuer(cert.getIssuerDN().getName());
			changed = 1;
		}
		// 是否下载CRL由调用方指定
		if (downloadCRL) {
			int shouldDownload = 0;
			if (crlMap.get(CertIssuerDN) == null) {// CRL无缓存
				shouldDownload = 1;

			} else {// 有缓存 判断能否更新
				long nowTime = (new Date()).getTime();
				// The value is added to currentTimeMillis, so it acts as milliseconds. For
				// example, with 600000 and a last fetch at 1000000, a refresh happens only once
				// now is past 1600000.
				long assignTime = (new JitAcComp()).getDownLoadInterval();
				if (assignTime == 0) {// 没有指定,用CRL中的nextTime
					long nextTime = ((X509CRL) crlMap.get(CertIssuerDN)).getNextUpdate().getTime();
					if (nowTime > nextTime) {
						shouldDownload = 1;
					}
				} else {// 指定了时间,用指定时间与上次更新时比较
					Long lastTime = (Long) crlDownloadTimes.get(CertIssuerDN);
					if (lastTime == null || nowTime > (lastTime.longValue() + assignTime)) {
						// 可以更新
						shouldDownload = 1;
					}
				}
			}
			if (shouldDownload == 1) {
				// The CRL entry sits under a CN=CRL prefix on the holder DN, e.g. holder
				// "CN=SubCA,O=X" gives "CN=CRL,CN=SubCA,O=X".
				String mapcrlPosition = "CN=CRL," + dto.getHolder();
				LDAPCertStore ldapStore = (LDAPCertStore) CertStoreFactory.generateCertStore("LDAP");
				LDAPCertStoreParameters lcsp = new LDAPCertStoreParameters();
				byte[] crlBytes = null;
				List list = new GetMinConnect().getReferParam();
				if (list != null) {
					int listCount = 0;
					for (int i = 0; i < list.size(); i++) {
						try {
							String ip = ((String[]) list.get(i))[0];
							int port = Integer.parseInt(((String[]) list.get(i))[1]);
							lcsp.setLDAPBaseDN(baseDn);
							lcsp.setParameters(ip, port);
							X509CRLFilter filter = new X509CRLFilter();
							filter.setX509CRLIssuer(mapcrlPosition);
							long start = System.currentTimeMillis();
							ldapStore.setCertStoreParameters(lcsp);
							long end = System.currentTimeMillis();
							logger.debug("<<<<下载CRL证书连接LDAP用时: " + (end - start) + " 毫秒>>>>");
							ldapStore.setFilter(filter);
							crlBytes = ldapStore.getCRLString();
							ldapStore.close();
							logger.debug("下载CRL证书: " + (System.currentTimeMillis() - end) + " 毫秒");
							break;
						} catch (ReferException ex) {// 不断转发
							++listCount;
							if (listCount == list.size()) {
								throw new PKILDAPException(ex.getMessage());
							}
						} catch (Exception ex) {
							listCount++;
							logger.error("连接PKI目录服务器出错,无法下载CRL列表,IP:" + ((String[]) list.get(i))[0]);
							if (listCount == list.size()) {
								throw new PKILDAPException("连接PKI目录服务器出错,无法下载CRL列表");
							}
							continue;
						}
					}
				}
				// 对象发生变化,保存起来!!
				dto.setCrlByte(crlBytes);
				// Parsing happens before the timestamp, flag and file are updated, so a bad or
				// null buffer (as with a null server list) throws GACertParseException and leaves
				// those untouched.
				crlMap.put(CertIssuerDN, parseCRL(crlBytes));
				// Records the fetch time that the interval rule compares against on the next call.
				crlDownloadTimes.put(CertIssuerDN, Long.valueOf(System.currentTimeMillis()));
				dto.setCheckCRL(true);
				changed = 1;
			}
		}
		if (changed == 1) {
			// 对象发生变化,保存起来!!
			synchronized (map) {
				map.put(CertIssuerDN, dto);
				String file = System.getProperty("java.home") + File.separator + "myDTO";
				File myfile = new File(file);
				try {
					ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(myfile));
					oos.writeObject(map);
					oos.close();
				} catch (IOException ex) {
					logger.error("读写本地缓存文件出错:" + ex.toString());
					throw new GAIOException("读写本地缓存文件出错");
				}
				map.notify();
			}
		}
	}

	public static Map getCRLMap() {
		return crlMap;
	}

	/**
	 * Lazy singleton setup. On any failure, map and certUpdate are reset to null so the next call
	 * retries the whole load.
	 */
	public static CertUpdate getInstance() throws GAIOException {
		if (certUpdate == null) {
			certUpdate = new CertUpdate();
			crlMap = new HashMap();
			try {
				// 导入根证书,生成缓存文件
				ImportRoot.ImportRootCert();
				String file = System.getProperty("java.home") + File.separator + "myDTO";
				ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file));
				map = (Map) ois.readObject();
				Set set = map.keySet();
				Iterator iter = set.iterator();

				while (iter.hasNext()) {
					String key = (String) iter.next();
					byte[] b_crl = ((DataObject) map.get(key)).getCrlByte();
					if (b_crl != null) {
						crlMap.put(key, parseCRL(b_crl));
					}
				}
				ois.close();
			} catch (Exception ex) {
				map = null;
				certUpdate = null;
				logger.error(ex.toString());
				throw new GAIOException(ex.toString());
			}
		}
		return certUpdate;
	}

	/**
	 * Returns the cached map, reading the file only when map is null. Unlike getInstance, it does
	 * not fill crlMap.
	 */
	public static Map getMap() throws GAIOException {
		if (map == null) {
			String file = System.getProperty("java.home") + File.separator + "myDTO";
			try {
				ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file));
				map = (Map) ois.readObject();
				ois.close();
			} catch (Exception ex) {
				logger.error("读取本地缓存文件出错:" + ex.toString());
				throw new GAIOException("读取本地缓存文件出错");
			}
		}
		return map;
	}

	/**
	 * Any failure, including a null buffer, is logged and reported as GACertParseException.
	 */
	public static X509CRL parseCRL(byte buff[]) throws GACertParseException {
		try {
			InputStream is = new ByteArrayInputStream(buff);
			CertificateFactory cf = CertificateFactory.getInstance("X509");
			X509CRL tempCRL = (X509CRL) cf.generateCRL(is);
			is.close();
			return tempCRL;
		} catch (Exception ex) {
			logger.error("解析CRL实例出错：" + ex.toString());
		}
		throw new GACertParseException("解析CRL实例出错");
	}

	/**
	 * Replaces the shared CRL map wholesale; later downloads write into whatever map is set here.
	 */
	public static void setCRLMap(Map crl) {
		crlMap = crl;
	}
}
