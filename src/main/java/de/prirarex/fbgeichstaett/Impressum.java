/*
 * Shows the imprint page and links five of its text views to outside apps. Two of them send an
 * email through a chooser to a fixed address. Two open a fixed web page, but only if some app can
 * handle it. The phone entry opens the dialer with the number shown in that view when
 * PermissionManager reports a ready SIM, and otherwise shows NoPhoneDialog.
 */
package de.prirarex.fbgeichstaett;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class Impressum extends android.support.v7.app.AppCompatActivity {

    private PermissionManager telephonyHelper;

    public void showKontaktDialog() {
        NoPhoneDialog dialogFragment = new NoPhoneDialog();
        // The dialog is added to the support fragment manager under the tag "21".
        dialogFragment.show(getSupportFragmentManager(), "21");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.impressum);
        telephonyHelper = PermissionManager.getInstance(this);
        TextView herusmail = (TextView) findViewById(R.id.herausmail);
        herusmail.setClickable(true);
        herusmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(
                    View view) {
                Intent emailIntent = new Intent();
                emailIntent.setAction(
                        Intent.ACTION_SEND);
                emailIntent.setType(
                        "text/html");
                emailIntent.putExtra(
                        Intent.EXTRA_EMAIL,
                        new String[]{"mail@publisher.example"});
                // The chooser lets the user pick a mail app for the ACTION_SEND intent, with the
                // address placed in EXTRA_EMAIL.
                startActivity(Intent.createChooser(
                        emailIntent,
                        "Musterforst App"));
            }
        });
        TextView techmail = (TextView) findViewById(R.id.techmail);
        techmail.setClickable(true);
        techmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(
                    View view) {
                Intent emailIntent = new Intent();
                emailIntent.setAction(
                        Intent.ACTION_SEND);
                emailIntent.setType(
                        "text/html");
                emailIntent.putExtra(
                        Intent.EXTRA_EMAIL,
                        new String[]{"info@developer.example"});
                startActivity(Intent.createChooser(
                        emailIntent,
                        "Musterforst App"));
            }
        });
        TextView techweb = (TextView) findViewById(R.id.techweb);
        techweb.setClickable(true);
        techweb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(
                    View view) {
                Uri webpage = Uri.parse(
                        "http://www.developer.example");
                Intent webIntent = new Intent(
                        Intent.ACTION_VIEW,
                        webpage);
                // resolveActivity returns null when no app can handle the link, and in that case
                // the click does nothing.
                if (webIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(webIntent);
                }
            }
        });
        TextView herusweb = (TextView) findViewById(R.id.herusweb);
        herusweb.setClickable(true);
        herusweb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(
                    View view) {
                Uri webpage = Uri.parse(
                        "http://www.publisher.example");
                Intent webIntent = new Intent(
                        Intent.ACTION_VIEW,
                        webpage);
                if (webIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(webIntent);
                }
            }
        });
        TextView herusadphone = (TextView) findViewById(R.id.herausadphone);
        herusadphone.setClickable(true);
        herusadphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only fills in the number in the dialer and places no call, so it
                // needs no call permission. The number is whatever text the view displays.
                if (telephonyHelper.isSimReady(
                        Impressum.this)) {
                    Intent callIntent =
                            new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse(
                            "tel:" + herusadphone.getText().toString()));
                    startActivity(callIntent);
                } else {
                    showKontaktDialog();
                }
            }
        });
    }
}
