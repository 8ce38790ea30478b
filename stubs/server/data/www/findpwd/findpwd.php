<!DOCTYPE html>
<!-- Stand-in of a page of the app's web server (stubs/server). -->
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width"><title>Forgot password</title></head>
<body><h1>Forgot password</h1>
<p>Ask your administrator to reset the password of your account, or change it in the app under Settings after logging in.</p>
</body></html>
