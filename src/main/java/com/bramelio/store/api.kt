/*
 * Sends form requests through one shared OkHttp client and stores profile data in the
 * SharedPreferences file "profile". get, post and updateCreator queue calls in the background and
 * return at once. Each passes the body string to cb only on a successful status; on network
 * failure the stack trace is printed and cb is never called. The profile helpers all read and
 * write the same file, so logout also resets what is_google_login and get_user_id report.
 */
package com.bramelio.store

import android.content.Context
import android.util.Log
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

var ipAddress = "http://192.168.1.103:5000/"

/**
 * This single client is shared by every api instance, so its 30-second connect, read and write
 * timeouts apply to every request.
 */
var client = OkHttpClient().newBuilder()
    .connectTimeout(30, TimeUnit.SECONDS)
    .readTimeout(30, TimeUnit.SECONDS)
    .writeTimeout(30, TimeUnit.SECONDS)
    .build()

class api {

    @Throws(IOException::class)
    fun get(url: String, cb: (String) -> Unit) {
        val request = Request.Builder()
            .url(url)
            .build()

        // OkHttp runs these callbacks on its own worker thread, so a cb that touches views must
        // switch to the main thread itself.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response, and with it the body, once the block ends.
                response.use {
                    // On any non-2xx status cb is not called.
                    if (!response.isSuccessful) throw IOException("Unexpected code $response")

                    // string() reads the whole body into memory, and it can be read only once.
                    val responseData = response.body!!.string()
                    cb(responseData)
                }
            }
        })
    }

    // Posts a form with two fields; for example, method "login" and data "x" produce the body
    // service=login&data=x.
    fun post(url: String, method: String, data: String, cb: (String) -> Unit) {
        val body = FormBody.Builder()
            .add("service", method)
            .add("data",data)
            .build()
        Log.d("postMethod", method)
        Log.d("postData", data)


        val request = Request.Builder()
            .url(url)
            .post(body)
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    if (!response.isSuccessful) throw IOException("Unexpected code $response")

                    val responseData = response.body!!.string()
                    cb(responseData)
                }
            }
        })
    }

    // Same flow as post, but sends the id as its decimal text, so 42 becomes the field user_id=42.
    fun updateCreator(url: String, service: String,user_id: Int, cb: (String) -> Unit) {
        val body = FormBody.Builder()
            .add("service", service)
            .add("user_id", user_id.toString())
            .build()
        Log.d("postMethod", service)
        Log.d("postData", user_id.toString())

        val request = Request.Builder()
            .url(url)
            .post(body)
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    if (!response.isSuccessful) throw IOException("Unexpected code $response")

                    val responseData = response.body!!.string()
                    cb(responseData)
                }
            }
        })
    }

    // Stores all three strings in one edit, so one write covers name, email and photo together.
    fun save_profile_details(context: Context, email: String, name: String, photo: String){
        val sharedPreference =  context.getSharedPreferences("profile",Context.MODE_PRIVATE)
        var editor = sharedPreference.edit()
        editor.putString("name",name)
        editor.putString("email",email)
        editor.putString("photo",photo)
        editor.apply()
        editor.commit()
    }

    // Runs synchronously and calls cb once, with the text "true" when any email is stored and
    // "false" otherwise, rather than a Boolean.
    fun is_google_login(context: Context, cb: (String) -> Unit){
        val sharedPreference =  context.getSharedPreferences("profile",Context.MODE_PRIVATE)
        val email = sharedPreference.getString("email",null)

        if(email==null){
            cb("false")
        }else{
            cb("true")
        }

    }



    fun save_user_id(context: Context, user_id: Int){
        val sharedPreference =  context.getSharedPreferences("profile",Context.MODE_PRIVATE)
        var editor = sharedPreference.edit()
        editor.putInt("user_id",user_id)
        editor.apply()
        editor.commit()
    }

    fun get_user_id(context:Context, cb: (Int)->Unit){
        val sharedPreference =  context.getSharedPreferences("profile",Context.MODE_PRIVATE)
        // Returns 0 when no id is stored, so a caller cannot tell a saved id of 0 from none.
        val user_id = sharedPreference.getInt("user_id",0)
        cb(user_id)
    }



    fun get_email(context: Context,cb: (String?)->Unit){
        val sharedPreference =  context.getSharedPreferences("profile",Context.MODE_PRIVATE)
        // Gives null before save_profile_details has run, or after logout.
        val email = sharedPreference.getString("email",null)
        cb(email)
    }

    fun get_name(context: Context,cb: (String?)->Unit){
        val sharedPreference =  context.getSharedPreferences("profile",Context.MODE_PRIVATE)
        val name = sharedPreference.getString("name",null)
        cb(name)
    }


    fun logout(context: Context){
        val sharedPreference =  context.getSharedPreferences("profile",Context.MODE_PRIVATE)
        var editor = sharedPreference.edit()
        // clear removes every key in "profile", including user_id and photo.
        editor.clear().commit()
    }
}
