/*
 * Shows the signed-in user's picture and name and turns one button into LOGIN or LOGOUT.
 * onCreateView binds the views, wires the button and registers a session-change callback that
 * calls updateInfo; onDestroyView removes that callback. onResume redraws and reads the
 * compatibility preference, which decides on each later click whether to show the credential
 * dialog or call context.onItemClick. The dialog sends the credentials to
 * FacebookServer.manualLogin and shows the returned Result.
 */
package com.velvelin.fbvideofetch.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.velvelin.fbvideofetch.R;
import com.velvelin.fbvideofetch.Utility;
import com.velvelin.fbvideofetch.model.User;
import com.velvelin.fbvideofetch.server.FacebookServer;
import com.velvelin.fbvideofetch.server.FacebookServer.Result;

public class LoginFragment extends BaseFragment
{
	private TextView logText, alternText;
	private ImageView logImage;
	private Button logButton;
	/**
	 * Read from the "login_compatibility" preference in onResume, defaulting to false, and checked
	 * only when the button is clicked.
	 */
	boolean compatibilityMode;
	
	FacebookServer fbServer;
	/**
	 * Held so that onDestroyView can remove the same instance; otherwise the server would keep
	 * calling updateInfo on the views of a destroyed layout.
	 */
	FacebookServer.Callback sessionCallback;
	
	
	@Override public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View v = inflater.inflate( R.layout.fragment_login, container, false );
		
		//Set the listeners and element of the page
		logImage = (ImageView) v.findViewById( R.id.logImg );
		logText = (TextView) v.findViewById( R.id.logText );
		logButton = (Button) v.findViewById( R.id.logBtn );
		alternText = (TextView) v.findViewById( R.id.alternText );
		
		fbServer = FacebookServer.getInstance(); //Get access to the server
		// Redraws the user info whenever FacebookServer reports a session change. A listener is
		// added on each onCreateView call, and removed in onDestroyView.
		fbServer.addOnSessionChangeCallback( sessionCallback = new FacebookServer.Callback()
		{
			@Override  public void onCompleted()
			{
				updateInfo();
			}
		} );
		logButton.setOnClickListener( new View.OnClickListener()
		{
			@Override public void onClick( View arg0 ) //Event triggers when the login button is clicked
			{
				// A pending session check blocks both login and logout, and nothing happens when
				// checkConnection returns false.
				if( fbServer.isCheckingSession() ) { showText( "Checking your session...", Toast.LENGTH_SHORT ); } //If it's checking the session the user need to wait it finish
				else if( context.checkConnection() )
				{
					if( fbServer.isSessionValid() )
					{
						fbServer.closeSession(); //Close the session and log-out
						showText( "Closing session...", Toast.LENGTH_SHORT );
						// Redraws at once from whatever the server reports after closeSession; the
						// session callback may redraw again later.
						updateInfo();
					}
					else
					{
						if( compatibilityMode ) { showLoginDialog(); } //Show the manual login dialog
						else { context.onItemClick( null, null, 1, 1 ); } //Normal behavior
					}
				}
			}
		} );
		
		return v;
	}
	
	@Override public void onDestroyView()
	{
		fbServer.removeOnSessionChangeCallback( sessionCallback );
		super.onDestroyView();
	}
	
	//Refresh the information when it's open
	@Override public void onResume()
	{
		super.onResume();
		updateInfo();
		// Read after updateInfo, so it changes only what later clicks do, not the current drawing.
		compatibilityMode = prefs.getBoolean( "login_compatibility", false );
	}
	
	//Update the username and picture
	final void updateInfo()
	{
		// The picture and name come from getUser, but the button label and hint depend only on
		// isSessionValid, so the two can be updated on different terms.
		if( fbServer.getUser() != null )
		{
			User user = fbServer.getUser();
			// An invalid image URL is passed to Picasso as null instead of the raw string.
			Picasso.with( context )
					.load(Utility.isValid( user.imageUrl) ?  user.imageUrl : null)
					.fit().centerCrop()
					.into( logImage );
			logText.setText( user.name );
		}
		else
		{
			logImage.setImageResource( R.drawable.default_photo ); //Clean the information
			logText.setText( "" );
		}
		logButton.setText( fbServer.isSessionValid() ? "LOGOUT" : "LOGIN" );
		// The hint text is visible only while logged out.
		alternText.setVisibility( fbServer.isSessionValid() ? View.INVISIBLE : View.VISIBLE );
	}
	
	@Override public String getTitle() { return getString( R.string.login ); }
	@Override public String getSubtitle() { return null; }
	
	/*Show my personalized dialog asking for the username and password*/
	final void showLoginDialog()
	{
		final LayoutInflater inflater = LayoutInflater.from( context );
		// Inflated with no parent because the AlertDialog supplies the container through setView.
		final View loginDialog = inflater.inflate( R.layout.dialog_login, null, false );
		AlertDialog.Builder dialog = new AlertDialog.Builder( context );
		dialog.setView( loginDialog );
		final TextView errorTxt = (TextView) loginDialog.findViewById( R.id.alertError );
		final EditText userTxt = (EditText) loginDialog.findViewById( R.id.loginEdit );
		final EditText passTxt = (EditText) loginDialog.findViewById( R.id.passEdit );
		final CheckBox showPass = (CheckBox) loginDialog.findViewById( R.id.showPass );
		final ProgressBar progress = (ProgressBar) loginDialog.findViewById( R.id.accountProgress );
		errorTxt.setTextColor( Color.RED );
		errorTxt.setVisibility( View.INVISIBLE );
		progress.setVisibility( View.GONE );
		// The password starts masked; the checkbox switches between the masked and visible
		// variations.
		passTxt.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD );
		
		showPass.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener()
		{
			@Override public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
			{
				if( isChecked ) { passTxt.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD ); }
				else { passTxt.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD ); }
			}
		} );
		
		dialog.setTitle( "Facebook Login" );
		// Back presses and outside touches do not close it; only Cancel or a successful login
		// does.
		dialog.setCancelable( false );
		// Left null here and replaced after show, because a DialogInterface listener always
		// dismisses the dialog, while a View listener on the button keeps it open on input or
		// login errors.
		dialog.setPositiveButton( "OK", null );
		dialog.setNegativeButton( "Cancel", new DialogInterface.OnClickListener()
		{
			@Override  public void onClick( DialogInterface dialog, int which )
			{
				//Nothing to do, the dialog closes by itself
			}
		} );
		
		// getButton only returns the button once the dialog is shown, so the listener has to be
		// attached after this call.
		final AlertDialog alertDialog = dialog.show(); //Display the dialog
		alertDialog.getButton( AlertDialog.BUTTON_POSITIVE ).setOnClickListener( new View.OnClickListener()
		{
			@Override  public void onClick( View v )
			{
				String password = passTxt.getText().toString();
				String username = userTxt.getText().toString();
				//Check if it's a valid username or password
				if( username.length() < 2 || password.length() < 2 )
				{
					errorTxt.setText( "Invalid username or password" );
					errorTxt.setVisibility( View.VISIBLE );
				}
				else
				{
					progress.setVisibility( View.VISIBLE );
					errorTxt.setVisibility( View.INVISIBLE );
					// The inputs are locked while the request runs and are re-enabled in the
					// callback for every result.
					userTxt.setEnabled( false );
					passTxt.setEnabled( false );
					showPass.setEnabled( false );
					FacebookServer.getInstance().manualLogin( username, password, new FacebookServer.LoginCallback()
					{
						@Override public void onCompleted( Result result )
						{
							progress.setVisibility( View.GONE );
							errorTxt.setVisibility( View.VISIBLE );
							userTxt.setEnabled( true );
							passTxt.setEnabled( true );
							showPass.setEnabled( true );
							// Only OK closes the dialog; the error cases leave it open with the
							// message shown and the fields editable for another try.
							switch( result )
							{
								case OK:
									updateInfo(); //Update the information
									alertDialog.dismiss(); //Close the dialog
									break;
								case NETWORK_ERROR:
									errorTxt.setText( "Network error, check your connection" ); //Display the error in the dialog and toast
									showText( "Network error, check your connection", Toast.LENGTH_SHORT );
									break;
								case SERVER_ERROR:
									errorTxt.setText( "Wrong username or password" );
									showText( "Wrong username or password", Toast.LENGTH_LONG );
									break;
							}
						}
					} );
				}
			}
		} );
	}
}
