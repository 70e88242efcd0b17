<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Information</title></head>
<body>
<p>Information (page of the game server stand-in).</p>
<p><a href="nazo://?func=browser&url=https%3A%2F%2Fwww.example.com%2Fnews">News on the web</a></p>
<p><a href="nazo://facebook">Our page</a> <a href="nazo://twitter">Our posts</a></p>
<p><a href="market://details?id=jp.co.obraria.nazo.android">Rate the game</a></p>
<p><a href="nazo://close">Close</a></p>
</body>
</html>
