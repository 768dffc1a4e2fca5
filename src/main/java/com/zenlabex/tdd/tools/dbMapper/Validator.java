/*
 * Command-line entry point that initialises DBModule from the first argument and runs validate
 * with the database check on, logging any exception.
 */
package com.zenlabex.tdd.tools.dbMapper;

import com.zenlabex.tdd.tools.logger.Logger;

	public class Validator 
	{
		static DBModule dbm				= null;
		static boolean isDBCheckEnabled	= true;
		
		public static void main(String []args)	
		{
			try	 {
				 dbm = DBModule.init(args[0]);
				 dbm.validate(isDBCheckEnabled);
			} catch(Exception exception) {
					Logger.error("Error details: ",exception);
			}
		}
		
			
	}
