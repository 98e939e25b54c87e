/*
 * Shows a server-settings form for setting up a POP3 account. newInstance puts the user name and
 * password in the arguments bundle, and onCreate reads them back and fixes the store type to POP3.
 * onCreateView inflates the form, looks up each field and attaches the two SSL checkbox listeners
 * that rewrite the port fields.
 */
package com.melletix.k9.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.drarezo.mail.Account;
import com.melletix.k9.R;
import com.melletix.k9.mail.ServerSettings;

public class POPFragment extends Fragment {
    private TextView mail_account;
    private EditText mail_receive_password;
    /**
     * Package-private rather than private so POPFragment$1 can write the default incoming port
     * into it.
     */
    EditText mail_receive_port;
    private EditText mail_receive_server;
    private CheckBox mail_receive_ssl;
    private TextView mail_receive_username;
    private EditText mail_send_password;
    /**
     * Package-private rather than private so POPFragment$2 can write the default outgoing port
     * into it.
     */
    EditText mail_send_port;
    private EditText mail_send_server;
    private CheckBox mail_send_ssl;
    private TextView mail_send_username;
    private Account mAccount;
    private String mDomain;
    private String mPassword;
    private ServerSettings.Type mStoreType;
    private String mUsername;

    public static POPFragment newInstance(String email, String username, String password) {
        POPFragment fragment = new POPFragment();
        Bundle args = new Bundle();
        args.putString("username", username);
        args.putString("password", password);
        // The framework keeps arguments set through setArguments and hands them back when it
        // recreates the fragment, so onCreate can still read them after a configuration change.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: the fragment must come from newInstance; otherwise getArguments returns
        // null and the next line throws.
        Bundle args = getArguments();
        mUsername = args.getString("username");
        mPassword = args.getString("password");
        // The store type is always POP3 here; it is not read from the arguments.
        mStoreType = ServerSettings.Type.POP3;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.account_setup_configs, container, false);
        mail_account = (TextView) view.findViewById(R.id.mail_account);
        mail_receive_server = (EditText) view.findViewById(R.id.mail_receive_server);
        mail_receive_username = (TextView) view.findViewById(R.id.mail_receive_username);
        mail_receive_password = (EditText) view.findViewById(R.id.mail_receive_password);
        mail_receive_port = (EditText) view.findViewById(R.id.mail_receive_port);
        mail_receive_ssl = (CheckBox) view.findViewById(R.id.mail_receive_ssl);
        mail_send_server = (EditText) view.findViewById(R.id.mail_send_server);
        mail_send_username = (TextView) view.findViewById(R.id.mail_send_username);
        mail_send_password = (EditText) view.findViewById(R.id.mail_send_password);
        mail_send_port = (EditText) view.findViewById(R.id.mail_send_port);
        mail_send_ssl = (CheckBox) view.findViewById(R.id.mail_send_ssl);
        // Listeners are attached only after every lookup, so each port field they write is already
        // assigned before any checkbox change can reach it.
        mail_receive_ssl.setOnCheckedChangeListener(new POPFragment$1(this));
        mail_send_ssl.setOnCheckedChangeListener(new POPFragment$2(this));
        return view;
    }
}
