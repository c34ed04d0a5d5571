/*
 * Wraps one tagged choice from an attribute certificate's targets, decoding it by tag number: 0
 * gives a name string, 1 a group string and 2 a TargetCert. The constructor parses at once, and
 * each getter re-parses when its field is still null, so only the field matching the tag ever gets
 * filled. A null tag makes every parse throw ACCertException.
 */
package jit.pms.ACCert;

import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1TaggedObject;
import jit.asn1.DERTaggedObject;

/*
 * Target
 * <p>
 * Target ::= CHOICE{
	targetName[0]	JITGeneralName	OPTIONAL,
	targetGroup[1]  JITGeneralName	OPTIONAL,
	targetCert[2]	TargetCert	OPTIONAL
	}
 */
public class Target {
	private DERTaggedObject tag = null; 
	private int choice = -1;
	private String targetName = null;
	private String targetGroup = null;
	private TargetCert targetCert = null;
	
	protected Target(DERTaggedObject tag) throws ACCertException {
		this.tag = tag;
		parseTarget();
	}

	/**
	 * Re-runs the parse on every call, rebuilding the decoded object each time.
	 */
	public int getChoice() throws ACCertException {
		parseTarget();
		return choice;
	}

	public String getTargetName() throws ACCertException {
		if (targetName == null) {
			parseTarget();
			if (targetName == null) {
				return null;
			} else {
				return targetName;
			}

		} else {
			return targetName;
		}
	}

	public String getTargetGroup() throws ACCertException {
		if (targetGroup == null) {
			parseTarget();
			if (targetGroup == null) {
				return null;
			} else {
				return targetGroup;
			}

		} else {
			return targetGroup;
		}
	}

	public TargetCert getTargetCert() throws ACCertException {
		if (targetCert == null) {
			parseTarget();
			if (targetGroup == null) {
				return null;
			} else {
				return targetCert;
			}
		} else {
			return targetCert;
		}
	}

	private void parseTarget() throws ACCertException {
		if (tag == null) {
			throw new ACCertException("参数错误",
					"jit.pms.ACCert.Target.parseTarget()", "输入的参数为空");
		}
		choice = tag.getTagNo();
		// A tag number outside 0 to 2 keeps that number as the choice but fills no field, so all
		// three getters return null.
		switch (choice) {
		case 0: {
				jitGeneralName gn = new jitGeneralName((ASN1TaggedObject) tag.getObject());
				targetName = gn.getName();
			}
			break;
		case 1: {
				jitGeneralName gn = new jitGeneralName((ASN1TaggedObject) tag.getObject());
				targetGroup=gn.getName();
			}
			break;
		case 2:
			targetCert = new TargetCert((ASN1Sequence) tag.getObject());
			break;
		}
	}
}
