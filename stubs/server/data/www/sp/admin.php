<!DOCTYPE html>
<!-- Stand-in of a page of the app's web server (stubs/server). -->
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width"><title>Group space</title></head>
<body><h1>Group space</h1>
<p>The group space of this group is empty.</p>
</body></html>
