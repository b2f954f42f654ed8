package com.obmenix.isxc.massconfig.model;

import java.util.ArrayList;
import java.util.List;

//Represents a user command composed of an action and its parameters and an alternate method to get its parameters
public class UserAction
{
	public enum Action { ADD, DELETE, DEFAULTS, CUSTOM };
	
	private final Action action;
	private final String commandBeginning;
	private final List<String> parameters;
	
	private String secureFullCommand;
	private boolean isSuperUser = false;
	
	/**
	 * The parameter list is kept as given and must not be null, because getCommandsList() and
	 * getFullCommand() iterate it.
	 */
	public UserAction(Action action, String commandBeginning, List<String> parameters)
	{
		this.action = action;
		this.commandBeginning = commandBeginning;
		this.parameters = parameters;
	}
	
	/**
	 * Builds one command per parameter, or just the beginning when there are no parameters.
	 * Example: "cmd -u" with [a, b] gives "cmd -u a" and "cmd -u b".
	 */
	public List<String> getCommandsList()
	{
		ArrayList<String> listCommands = new ArrayList<>();
		
		if (parameters.isEmpty())
		{
			listCommands.add(commandBeginning);
		}
		else
		{
			String localCmdBeginning = commandBeginning;
			//a super user changing logins: later commands drop the old password part
			for (String parameter : parameters)
			{
				StringBuilder builder = new StringBuilder();
				builder.append(localCmdBeginning);
				// Only the first super user command keeps "-cp ... -pw". Later ones are rebuilt as
				// the beginning up to "-cp" plus everything after "-pw". Example: "snp4logins -cp
				// old -pw new" becomes "snp4logins -cp new". Both flags must be present for this
				// to work.
				if (isSuperUser && localCmdBeginning.contains("-pw"))
				{
					//keep everything up to '-cp', then continue after '-pw'
					localCmdBeginning = commandBeginning.substring(0, commandBeginning.indexOf("-cp") + 3);
					localCmdBeginning += commandBeginning.substring(commandBeginning.indexOf("-pw") + 3);
				}
				builder.append(' ');
				builder.append(parameter);
				listCommands.add(builder.toString());
			}
		}
		
		return listCommands;
	}

	
	public String getFullCommand()
	{
		StringBuilder fullCommandBuilder = new StringBuilder();
		fullCommandBuilder.append(commandBeginning);
		for (String parameter: parameters)
		{
			fullCommandBuilder.append(' ');
			fullCommandBuilder.append(parameter);
		}
		
		return fullCommandBuilder.toString();
	}
	
	/**
	 * Built once and cached, so later parameter or super user changes are not reflected.
	 */
	public String getSecureFullCommand()
	{
		if (secureFullCommand == null)
		{
			//do not return the full command while it contains password in clear text
			secureFullCommand = getFullCommand();
			//It could be setting a CLI user password : snp4logins -cp <oldPassword> -pw <password>
			StringBuilder secureParametersBuilder = new StringBuilder();
			// Example: "snp4logins -cp old -pw new x" becomes "snp4logins -cp old -pw **** x", and
			// then "snp4logins -cp **** -pw **** x".
			int pwIndex = secureFullCommand.indexOf("-pw");
			if (pwIndex != -1)
			{
				//copy the command until '-pw ' (length is 4)
				secureParametersBuilder.append(secureFullCommand.substring(0, pwIndex+4));
				secureParametersBuilder.append("****");
				//look for the following space (assume there is one following the password)
				String postpw = secureFullCommand.substring(pwIndex+4);
				int spaceIndex = postpw.indexOf(' ');
				// With no space after the password, everything after "-pw " is dropped.
				if (spaceIndex != -1)
				{
					secureParametersBuilder.append(postpw.substring(spaceIndex));
				}
			}
			else
			{
				//no password in parameters
				secureParametersBuilder.append(secureFullCommand);
			}
			
			secureFullCommand = secureParametersBuilder.toString();
			secureParametersBuilder = new StringBuilder();
			
			//mask the old password given after '-cp' as well
			int cpIndex = secureFullCommand.indexOf("-cp");
			// This runs on the string already masked for -pw, so both masks are applied.
			if (cpIndex != -1)
			{
				//copy the command until '-cp ' (length is 4)
				secureParametersBuilder.append(secureFullCommand.substring(0, cpIndex+4));
				secureParametersBuilder.append("****");
				//look for the following space (assume there is one following the password)
				String postpw = secureFullCommand.substring(cpIndex+4);
				int spaceIndex = postpw.indexOf(' ');
				if (spaceIndex != -1)
				{
					secureParametersBuilder.append(postpw.substring(spaceIndex));
				}
			}
			else
			{
				//no password in parameters
				secureParametersBuilder.append(secureFullCommand);
			}
			
			secureFullCommand = secureParametersBuilder.toString();
		}
		
		return secureFullCommand;
	}

	public Action getAction()
	{
		return action;
	}
	
	
	public void setSuperUser(boolean isSuperUser)
	{
		this.isSuperUser = isSuperUser;
	}
}
