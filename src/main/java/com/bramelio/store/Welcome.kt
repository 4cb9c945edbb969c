/*
 * Shows a welcome screen whose headline and subheadline cycle through five fixed text pairs on the
 * main thread. The first pair appears after 500 ms, and each later pair follows 3000 ms after the
 * one before. The login button opens MainActivity.
 */
package com.bramelio.store

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.bramelio.store.databinding.ActivityWelcomeBinding

class Welcome : AppCompatActivity() {
    private lateinit var binding : ActivityWelcomeBinding
    /**
     * sentences and subSentences are parallel arrays read at the same index, so both must keep the
     * same length or subSentences[index] goes out of bounds.
     */
    var sentences = arrayOf("Design Your Own Merchandise", "Customize T-shirts, Hoodies,","Get Your Own Photo", "Turn Photos into a Gift for", "Get your design printed on")
    var subSentences = arrayOf("- Wear it Proudly!", "Mugs, Phone Cases & more","Printed T-Shirt", "someone special!", "Snow Soft Cotton t-shirts.")
    /**
     * Position of the next pair to show; it is kept across runs of the runnable and reset by the
     * wrap check.
     */
    var index: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWelcomeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        window?.statusBarColor = Color.parseColor("#9662ee")

        val handler = Handler(Looper.getMainLooper())
        val delay = 3000
        val runnable = object : Runnable {
            override fun run() {

                // Wraps back to the first pair after the last one; with five entries, index 5
                // becomes 0.
                if (index >= sentences.size) index = 0
                binding.headline.text = sentences[index]
                binding.subheadline.text = subSentences[index]

                Log.d("Tag", index.toString())
                index++
                if (!isDestroyed) handler.postDelayed(this, delay.toLong())
            }
        }
        // The runnable re-posts itself every 3000 ms until the activity is destroyed, so this
        // single post starts the whole cycle.
        handler.postDelayed(runnable, 500)

        binding.googleLogin.setOnClickListener {

            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("user_email", "email")
            startActivity(intent)
        }

    }
}
