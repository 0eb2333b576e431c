package dev.daryl.mlkitbarcodescanner

import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() {

    private val CONTENT_VIEW_ID = 10101010


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Fragments without XMLs
        val frameLayout = FrameLayout(this)
        // The transaction below targets this id, so the container must have it before
        // setContentView.
        frameLayout.id = CONTENT_VIEW_ID
        setContentView(frameLayout, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))

        // Add only on first creation. After recreation the fragment manager restores
        // ScannerFragment by itself, so adding it again would stack a second copy.
        if(savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .add(
                    CONTENT_VIEW_ID,
                    ScannerFragment()
                )
                .commit()
        }
    }
}
