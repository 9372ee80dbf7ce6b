/*
 * Supplies English display text for a client, keyed by short identifiers, through the
 * ListResourceBundle lookup mechanism. Most entries name one feature; a few are warnings and
 * notices about server versions and locking.
 */
package com.wm.app.b2b.util.resources;

import java.util.ListResourceBundle;

/**
 * ResourceBundle.getBundle finds this class by its fully qualified name and uses it as the base
 * bundle.
 */
public class B2BClientResourceBundle extends ListResourceBundle
{
	/**
	 * Returns the shared static array itself, not a copy; ListResourceBundle reads it when it
	 * builds its lookup table and then answers getString from that table.
	 */
	public Object[][] getContents()
	{
		return contents;
	}
	/**
	 * Each row is a key followed by its text, and keys match exactly and case-sensitively, so
	 * "wsdl" finds "Generate WSDL for services". Some values keep a leading space, which is part
	 * of the returned text. The "" + in the long messages adds nothing to the value.
	 */
	static final Object[][] contents = 
	{
			{"CreateTransformers", "Create Transformers"},
			{"StepIntoFlowoperations", "Step Into Flow operations"},
			{"TraceIntoFlowoperations", "Trace Into Flow operations"},
			{"SetBreakpoints", "Set Breakpoints"},
			{"DisableFlowoperations", "Disable Flow operations"},
			{"ChangePasswords", "Change Passwords"},
			{"CreateSchemas", "Create Schemas"},
			{"SetEventsinEventManager", "SetEventsinEventManager"},
			{"ManagePackages", "Manage Packages"},
			{"SaveandRestorePipelinevalues", "Save and Restore Pipeline values"},
			{"SetService-specificAuditLevels", " Set Service-specific Audit Levels"},
			{"ViewtheCallStack", "View the Call Stack"},
			{"ReferenceContentTypesinSchemas", "ReferenceContentTypesinSchemas"},
			{"SaveLayoutofFlowDiagrams", "Save Layout of Flow Diagrams"},
			{"Locking", "Lock and unlock Service Browser elements"},
			{"webservices", "Create Web Service Connectors"},
			{"wsdl", "Generate WSDL for services"},
			{"ReferenceContentTypesinSchemas", "Reference Content Types in Schemas"},
			{"UseFlowDiagramView", " Use Flow Diagram View"},
			{"ManageServiceandRecordDependencies", "Manage Service and Record Dependencies"},
			{"ReceiveNotificationofServerShutdown", " Receive Notification of Server Shutdown"},
			{"DisableTransformersandMapConditions", "Disable Transformers and Map Conditions"},
			{"SetBreakpointsonTransformers", "Set Breakpoints on Transformers"},
			{"ViewPipelineorRecordasHTML", "View Pipeline or Record as HTML"},
			{"ModifyPipelineDuringTraceorStep", "Modify Pipeline During Trace or Step"},
			{"SetEventsinEventManager", "Set Events in Event Manager"},
			{"MultipleServers", "Open session to multiple Servers"},
			{"SchemaDetails", "View details of Schema components"},
			{"LockWarning", "" +
			"WARNING: To edit elements on this Server, you must first disable the Locking feature using the Server Administrator."},
			{"OlderServer", "" +
			"You are connected to an earlier Server version and will NOT be able to perform the following actions:"},
			{"NewerServer", "" +
			"You are connected to a newer Server version and will NOT be able to perform the following actions:"},
			{"ViewPropertyConstraints", "View or edit variable properties"},
			{"BackwardsCompatiblityNotSupported", "" +
			"Backwards compatibility is not supported between the Developer version and the Server version you are using. Please disconnect."},
			{"ServiceRetry", "Configure retries for services"},
			{"AdapterServiceSignature", "Use signature enhancements for adapter elements"}
	};
}
