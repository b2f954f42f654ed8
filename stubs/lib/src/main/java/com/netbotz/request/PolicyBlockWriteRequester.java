/* Replacement for the outside request library: written from its callers in this project. */
package com.netbotz.request;

import java.util.Collections;
import java.util.List;

import com.netbotz.parser.variable.NbPolicyBlock;
import com.netbotz.parser.variable.Variable;
import com.obmenix.isxc.util.Host;

/**
 * Writes a threshold (policy block) to an appliance, replacing the one of the same id.
 */
public class PolicyBlockWriteRequester extends MassConfigWriteRequester {

	private static final long	serialVersionUID	= 1L;

	private final NbPolicyBlock	policyBlock;

	public PolicyBlockWriteRequester(Host host, NbPolicyBlock policyBlock) {
		super(host);
		this.policyBlock = policyBlock;
	}

	public NbPolicyBlock getPolicyBlock() {
		return policyBlock;
	}

	@Override
	public List<Variable> getVariables() {
		return Collections.<Variable> singletonList(policyBlock);
	}
}
