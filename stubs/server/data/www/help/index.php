<!DOCTYPE html>
<!-- Stand-in of a page of the app's web server (stubs/server). -->
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width"><title>Help</title></head>
<body><h1>Help</h1>
<p>Log in with the account your administrator gave you. Set the server address on the login screen under Settings.</p><p>Chats, contacts, groups, meetings and light apps are on the tabs of the main screen.</p>
</body></html>
