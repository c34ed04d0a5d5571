package jit.pms.ACCert;

/** 
 * 属性名: X509AttrType 
 * 属性: 类中各属性的含义及范围如下
 *          commonName: 常用名
 *          organizationalUnitName: 单位名
 *          organizationName: 机构名
 *          localityName: 地域名
 *          stateOrProvinceName: 省份名
 *          countryName: 国家名
 *          target: 目标属性
 *          noRevAvail: 不可撤销
 *          crlDistributionPoints: CRL分发点
 *          id_at_role: 角色属性
 *          id_aca_group: 用户组
 * 描述: 数字证书中DN中包含的属性的对象标识
 */ 
public interface X509AttrType {
	/**
	 * Dotted OIDs, as DERObjectIdentifier.getId gives them.
	 */
	String commonName = "2.5.4.3";//常用名
	String organizationalUnitName = "2.5.4.11";//单位名
	String organizationName = "2.5.4.10";//机构名
	String localityName = "2.5.4.7";//地域名
	String stateOrProvinceName = "2.5.4.8";//省份名
	String countryName = "2.5.4.6";//国家名
	
	String target = "2.5.29.55";//目标属性
	String noRevAvail = "2.5.29.56";//不可撤销
	String crlDistributionPoints = "2.5.29.31";//CRL 分发点
	
	String id_at_role = "2.5.4.72";//角色属性	
	
	String id_aca_group = "1.3.6.1.5.5.7.10.4";//用户组	
}
