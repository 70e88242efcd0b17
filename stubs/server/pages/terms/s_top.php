<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Terms of use</title></head>
<body>
<p>Terms of use (page of the game server stand-in).</p>
<p><a href="nazo://start">Agree and start</a></p>
<p><a href="nazo://close">Disagree</a></p>
<p><a href="nazo://data">Take over data from another device</a></p>
</body>
</html>
