package base;

import androidx.appcompat.app.AppCompatActivity;

/** The screens VideoSettings and PlayActivityTwo extend. */
public class BaseActivity extends AppCompatActivity {
}
